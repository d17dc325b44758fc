/*
 * Binds the fragment_listen layout to a ListenViewModel through the base fragment's hooks and adds
 * no view setup or listeners of its own.
 */
package com.example.sadas.ui.listen

import com.example.sadas.R
import com.example.sadas.base.BaseVmFragment

class ListenFragment : BaseVmFragment<ListenViewModel>() {

    override fun layoutRes(): Int = R.layout.fragment_listen
    override fun viewModelClass(): Class<ListenViewModel> = ListenViewModel::class.java

    companion object {
        fun newInstance(): ListenFragment = ListenFragment()
    }
}
