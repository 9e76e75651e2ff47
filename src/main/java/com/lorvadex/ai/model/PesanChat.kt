/*
 * Immutable value for one chat entry: a user Int plus pesan and waktu strings.
 */
package com.lorvadex.ai.model

data class PesanChat(val user: Int, val pesan: String, val waktu: String) {
}
