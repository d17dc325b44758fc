/*
 * Empty view model; it only inherits BaseViewModel's loading state and launch helper.
 */
package com.example.sadas.a_novel.viewmodel

import com.example.sadas.base.BaseViewModel

class ReadOriginalViewModel : BaseViewModel()
