/*
 * A process-wide holder of a mutable PesanChat list, created on first use; the private constructor
 * forces all access through instance, which builds it on the first read.
 */
package com.lorvadex.ai.model

import java.util.ArrayList

class SingletonData private constructor() {
    companion object {
        private var _instance: SingletonData? = null
        val instance: SingletonData
            get() = if (_instance != null) _instance!! else {
                _instance = SingletonData()
                _instance as SingletonData
            }
    }

    val data = ArrayList<PesanChat>()
}
