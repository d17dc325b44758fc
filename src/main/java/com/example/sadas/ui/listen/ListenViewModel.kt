/*
 * Listen screen ViewModel adding nothing to BaseViewModel.
 */
package com.example.sadas.ui.listen

import com.example.sadas.base.BaseViewModel

class ListenViewModel : BaseViewModel()
