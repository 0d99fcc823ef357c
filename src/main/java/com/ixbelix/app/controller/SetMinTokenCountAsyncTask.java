/*
 * Waits on the solver's Future in the background and writes the lowest token count into a text
 * view on the UI thread.
 */
package com.ixbelix.app.controller;

import android.os.AsyncTask;
import android.widget.TextView;

import com.ixbelix.core.solver.Tuple;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class SetMinTokenCountAsyncTask extends AsyncTask<Future<Tuple>, Void, Integer> {

    private final TextView view;

    public SetMinTokenCountAsyncTask(TextView view) {
        this.view = view;
    }

    /**
     * Blocks on the first Future only; an interrupt or a solver failure yields -1, which is not
     * shown.
     */
    @SafeVarargs
    @Override
    final protected Integer doInBackground(Future<Tuple>... params) {
        Future<Tuple> optimum = params[0];
        try {
            return optimum.get().getLowestTokenCount();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A result of -1 leaves the view unchanged, so it keeps its "?" placeholder.
        if (result == -1) return;
        if (view != null) {
            view.setText(String.valueOf(result));
            view.invalidate();
        }
    }
}
