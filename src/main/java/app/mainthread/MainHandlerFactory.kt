package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    // dispatcher on the main looper, null when it cannot be created
    private val mainDispatcher: HandlerDispatcher? = runCatching {
        // If building the main dispatcher throws, the field is null instead of failing
        // initialisation of the object.
        createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher(null)
    }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler = if (async) run {
        // Handler.createAsync exists from API 28 on. It is reached by reflection.
        if (Build.VERSION.SDK_INT >= 28)
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler else
        try { // detect and use hidden constructor
            // The last argument, true, asks for an async handler.
            Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java).newInstance(looper, null, true) } catch (e: NoSuchMethodException)
            // no such constructor, use plain constructor
            { Handler(looper) } } else Handler(looper)
}
