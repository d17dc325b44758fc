/*
 * Empty view model that HomeFragment declares through viewModelClass.
 */
package com.example.sadas.home

import com.example.sadas.base.BaseViewModel

class HomeViewModel : BaseViewModel() {

}
