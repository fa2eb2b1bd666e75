/*
 * Carries the full HashMap<String, Any> type so Gson keeps generics when parsing.
 */
package com.obnevio.mindmap

import com.google.gson.reflect.TypeToken

class HashMapTypeToken : TypeToken<HashMap<String, Any>>()
