/*
 * Mutable holder for one environment; url defaults to empty, label and token to null.
 */
package app.model2

class ServiceConfig {
    // 环境接入地址
    var url: String? = ""
    // 环境别名
    var label: String? = null
    var token: String? = null
}
