/*
 * Generic AsyncTask subclass that adds no members of its own.
 */
package cn.dradaria.cloud.utils;

import android.os.AsyncTask;

public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

}
