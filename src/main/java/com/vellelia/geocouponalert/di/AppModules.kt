/*
 * Koin module the application loads at startup; it declares no definitions.
 */
package com.vellelia.geocouponalert.di

import org.koin.dsl.module

val dashboardModule = module {

}
