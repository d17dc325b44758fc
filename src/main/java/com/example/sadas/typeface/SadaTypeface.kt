/*
 * Three shared typefaces, each built by SadaTypefaceLoader on first access and then reused for
 * every later read.
 */
package com.example.sadas.typeface

import android.graphics.Typeface

val SADA_UY_TYPEFACE: Typeface by lazy { SadaTypefaceLoader.getSadaUyTypeface() }

val SADA_NUMBER_TYPEFACE: Typeface by lazy { SadaTypefaceLoader.getSadaNumberTypeface() }

val SADA_KARAK_TYPEFACE: Typeface by lazy { SadaTypefaceLoader.getSadaKarakTypeface() }
