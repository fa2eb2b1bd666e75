/*
 * Two account kinds, each carrying a fixed integer id.
 */
package app.attachments

enum class AccountType(val id:Int){
    INDIVIDUAL(1),
    BUSINESS(2)
}
