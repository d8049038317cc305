/*
 * Collects ContentProviderOperations grouped by the authority of their URI, then applies each
 * group with ContentResolver.applyBatch. Callers add operations, can check batchSizeEnough to
 * decide when to flush, and then call execute. Executing empties each group's list but keeps its
 * map key, so authorities stay listed until clearAuthoritys is called. The add, lookup, clear and
 * per-authority execution methods synchronize on the instance; size and execute do not.
 */
package cn.dradaria.cloud.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BatchOperation {
    /**
     * Threshold for batchSizeEnough, which becomes true only once more than 100 operations are
     * pending, that is, at 101.
     */
    public final static int BATCH_OP_COUNT = 100;
    public final static String TAG = "BatchOperation";
    /**
     * Operation lists keyed by URI authority; lists are emptied after execution but their keys
     * remain.
     */
    private final Map<String,ArrayList<ContentProviderOperation>> mOperationMap;
    private final ContentResolver mResolver;

    public BatchOperation(ContentResolver resolver) {
        mResolver = resolver;
        mOperationMap = new HashMap<String,ArrayList<ContentProviderOperation>>();
    }

    public synchronized Set<String> getAuthoritys(){
        return mOperationMap.keySet();
    }

    protected synchronized void clearAuthoritys(){
        mOperationMap.clear();
    }

    /**
     * Totals the pending operations across all authorities.
     */
    public int size(){
        int sz =0;
        for(ArrayList<ContentProviderOperation> ops : mOperationMap.values()){
            sz += ops.size();
        }
        return sz;
    }

    public boolean batchSizeEnough(){
        return this.size()> BATCH_OP_COUNT;
    }

    public synchronized int  getOperationSize(String provider){
        ArrayList<ContentProviderOperation> byArray =  mOperationMap.get(provider);
        return byArray==null?0: byArray.size();
    }

    /**
     * The returned value is the operation's position in its authority's list, which is the index
     * used by back-references within that applyBatch call. For example, the third operation for an
     * authority returns 2, and a null operation returns -1.
     */
    public synchronized int add(ContentProviderOperation  operation){
        if(operation!=null){
            String authority = operation.getUri().getAuthority();
            ArrayList<ContentProviderOperation> byArray =  mOperationMap.get(authority);
            if(byArray==null){
                byArray = new ArrayList<ContentProviderOperation>();
                mOperationMap.put(authority,byArray);
            }
            byArray.add(operation);
            return byArray.size()-1;
        }
        return -1;
    }

    /**
     * The authority must be one already added through add, since an unknown authority has no list
     * here. Returns the result URIs in operation order; if applyBatch fails, the exception is only
     * logged and the list is empty.
     */
    protected synchronized List<Uri> innerexecute(String authority){
        List<Uri> uriList = null;
        ArrayList<ContentProviderOperation> ops =  mOperationMap.get(authority);

        LogUtil.d_tag1(TAG, "innerexecute ops size:"+ops.size());
        if(ops.size() == 0) {
            return Collections.emptyList();
        }

        uriList = new ArrayList<Uri>();
        try {
            ContentProviderResult[] results =  mResolver.applyBatch(authority, ops);
            LogUtil.d_tag1(TAG,"innerexecute results :"+(results!=null?results.length:"resulet is null"));
            if(results != null && results.length > 0){
                for(ContentProviderResult result : results) {
                    uriList.add(result.uri);
                }
            }
        } catch (OperationApplicationException e) {
            LogUtil.e(TAG,"storing data failed1" + e);
        } catch (RemoteException e) {
            LogUtil.e(TAG,"storing data failed2" + e);
        }

        // Runs whether or not applyBatch succeeded, so failed operations are dropped rather than
        // retried.
        ops.clear();
        return uriList;
    }

    /**
     * Flushes every authority in turn; the URIs returned by innerexecute are discarded here.
     */
    public void execute() {
        LogUtil.d_tag1(TAG, "execute authoritys size:"+getAuthoritys().size());
        for(String authority : getAuthoritys()){
            LogUtil.d_tag1(TAG,"execute authority:"+authority);
            innerexecute(authority);
        }
    }

}
