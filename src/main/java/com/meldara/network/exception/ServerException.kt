/*
 * A runtime exception that carries a server error code alongside its message.
 */
package com.meldara.network.exception

class ServerException(var code: kotlin.Int, override var message: kotlin.String) :
    RuntimeException() {

}
