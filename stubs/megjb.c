/* Stand-in for the app's native library megjb, which is not here: it holds nothing. */
