/*
 * Named integer status codes for an experiment, one constant per code.
 */
package app.abtest

enum class ExperimentStatus(val status: Int) {

    EX_UNKNOWN(0),
    NORMAL(1),
    WIN_GROUP(2),
    NOT_AVAILABLE(3);
}
