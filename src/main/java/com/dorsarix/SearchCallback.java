/*
 * Reports search completion, cancellation, failure or error messages back to the caller.
 */
package com.dorsarix;

import app.sequence.math.SearchResult;

interface SearchCallback
{
    void showError(String message);

    void onFinished(String message, SearchResult result);
}
