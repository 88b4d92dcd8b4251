package com.seldedex.ma2.shop.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldedex.ma2.shop.NautilusShop
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The shop search-word history of the keyword screen, newest first.
 */
class ShopSearchHistoryViewModel : ViewModel() {

    private val _wordHistoryList = MutableStateFlow<List<String>>(emptyList())

    /**
     * The saved words, newest first; it changes after each deletion.
     */
    val wordHistoryList: Flow<List<String>>
        get() = _wordHistoryList

    init {
        loadShopSearchWordHistory()
    }

    /**
     * Deletes the word from the history, then reads the history again.
     */
    fun deleteShopSearchWordFromHistory(word: String) {
        viewModelScope.launch(DeleteShopSearchWordExceptionHandler(CoroutineExceptionHandler)) {
            withContext(Dispatchers.IO) { NautilusShop.deleteShopSearchWord(word) }
            loadShopSearchWordHistory()
        }
    }

    private fun loadShopSearchWordHistory() {
        viewModelScope.launch(ShopSearchHistoryExceptionHandler(CoroutineExceptionHandler)) {
            _wordHistoryList.value = withContext(Dispatchers.IO) {
                NautilusShop.getShopSearchWordHistory().map { it.word }
            }
        }
    }
}
