/*
 * Holds one garden entry, made of a numeric id and a name.
 */
package com.galdaria

data class KebunItem(

    val id: Int,
    val nama: String
)
