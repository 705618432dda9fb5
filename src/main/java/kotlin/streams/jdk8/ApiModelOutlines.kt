/*
 * Each function with a body passes its arguments unchanged to one platform constructor or call and
 * returns that result, with no checks of its own.
 */
package kotlin.streams.jdk8

import android.database.CursorWindow
import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture

// Thin wrappers around platform APIs that are only present on newer API levels.

public fun newCursorWindow(name: String?, windowSizeBytes: Long): CursorWindow {
    return CursorWindow(name, windowSizeBytes)
}

public fun getClassValue(cache: ClassValue<*>, type: Class<*>): Any? {
    // ClassValue computes the value for type on the first get and returns the cached one on later
    // calls.
    return cache.get(type)
}

public fun newFileSystemException(file: String?, other: String?, reason: String?): FileSystemException {
    return FileSystemException(file, other, reason)
}

public fun newNoSuchFileException(file: String?, other: String?, reason: String?): NoSuchFileException {
    return NoSuchFileException(file, other, reason)
}

public fun newStringJoiner(delimiter: CharSequence?, prefix: CharSequence?, suffix: CharSequence?): StringJoiner {
    // StringJoiner throws NullPointerException if delimiter, prefix or suffix is null.
    return StringJoiner(delimiter, prefix, suffix)
}

public fun newCompletableFuture(): CompletableFuture<Any?> {
    // The future starts incomplete until a caller completes it.
    return CompletableFuture<Any?>()
}

public fun noOp() {}

public fun emptyStub() {}
