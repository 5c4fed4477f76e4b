/*
 * Declares how a consent window is opened for a URL, and whether a back press was used up; true
 * tells the caller to skip its default handling.
 */
package strategy

import android.content.Context
import core.UseCase

interface WindowStrategy {
    fun open(context: Context, url: String, useCase: UseCase)

    fun onBackPressed(): Boolean
}
