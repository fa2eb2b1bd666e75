/*
 * A Retrofit converter factory that returns every response body as its raw string, whatever the
 * declared type or annotations.
 */
package app.converter

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class StringConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        return ResponseBodyStringConverter
    }

    private object ResponseBodyStringConverter : Converter<ResponseBody, String> {
        override fun convert(value: ResponseBody): String? {
            return value.string()
        }
    }
}
