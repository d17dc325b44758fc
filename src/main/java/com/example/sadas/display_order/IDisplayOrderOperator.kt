/*
 * Callback an item uses to pass control on.
 */
package com.example.sadas.display_order

interface IDisplayOrderOperator {
    fun next()
}
