/*
 * Lists how a user is identified: by mobile or email, each with an optional tid, by a JWT, or
 * through the UserEnter or DeviceLinking singletons.
 */
package io.weldaria.sdk.utils.enums

sealed class AuthenticationData {
    /**
     * The no-argument constructor is private, so every public constructor sets mobile and reading
     * it never hits an uninitialized lateinit. tid stays null only in the one-argument form.
     */
    class Mobile private constructor(): AuthenticationData() {
        lateinit var mobile: String
            private set
        var tid: String? = null
            private set

        constructor(mobile: String) : this() {
            this.mobile = mobile
            this.tid = null
        }

        constructor(mobile: String, tid: String) : this() {
            this.mobile = mobile
            this.tid = tid
        }
    }
    class Email private constructor(): AuthenticationData() {
        lateinit var email: String
            private set
        var tid: String? = null
            private set

        constructor(email: String) : this() {
            this.email = email
            this.tid = null
        }

        constructor(email: String, tid: String) : this() {
            this.email = email
            this.tid = tid
        }
    }
    data class Jwt(val jwt: String): AuthenticationData()
    object UserEnter: AuthenticationData()
    object DeviceLinking: AuthenticationData()

}
