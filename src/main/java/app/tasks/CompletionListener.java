package app.tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * One listener for each way a task can end.
 */
interface CompletionListener extends OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
}
