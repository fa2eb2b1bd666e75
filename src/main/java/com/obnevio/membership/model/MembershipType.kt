package com.obnevio.membership.model

/**
 * Kinds of membership the payment service sells; requests send the constant's name.
 */
enum class MembershipType {
    TIME_VIP
}
