package app.melsato.carousel

import android.content.Context
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Makes the carousel's view model with its saved state (the one the search fragment made is reused
 * when it exists).
 */
class ViewModelFactory(context: Context, owner: SavedStateRegistryOwner) :
    AbstractSavedStateViewModelFactory(owner, null) {
    /**
     * The application context is kept so the view model never holds an activity.
     */
    private val applicationContext = context.applicationContext

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        return CarouselViewModel(applicationContext, handle) as T
    }
}
