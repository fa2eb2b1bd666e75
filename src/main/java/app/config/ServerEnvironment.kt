/*
 * Lists the server environments, each bound to the host of its service. The _YX entries use their
 * own domain, and STAGE1_YX to STAGE11_YX differ only in their numbered prefix.
 */
package app.config

enum class ServerEnvironment(val serviceHost: String) {
    PROD("www.service.example"),
    STAGE("stage.service.example"),
    PREPROD("app.preprod.service.example"),
    PROD_YX("app.service-cn.example"),
    STAGE_YX("stage.service-cn.example"),
    STAGE1_YX("stage-1.service-cn.example"),
    STAGE2_YX("stage-2.service-cn.example"),
    STAGE3_YX("stage-3.service-cn.example"),
    STAGE4_YX("stage-4.service-cn.example"),
    STAGE5_YX("stage-5.service-cn.example"),
    STAGE6_YX("stage-6.service-cn.example"),
    STAGE7_YX("stage-7.service-cn.example"),
    STAGE8_YX("stage-8.service-cn.example"),
    STAGE9_YX("stage-9.service-cn.example"),
    STAGE10_YX("stage-10.service-cn.example"),
    STAGE11_YX("stage-11.service-cn.example"),
}
