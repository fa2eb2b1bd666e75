/*
 * Gson type token for a List of ResponseModel.ChannelInfo.
 */
package com.evernote.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ListTypeToken extends TypeToken<List<ResponseModel.ChannelInfo>> {
    ListTypeToken(ResponseModel responseModel) {
    }
}
