/*
 * Keeps the item view in which subclasses look up their widgets.
 */
package app.ui.holder;

import android.view.View;

public abstract class BaseViewHolder {
	protected View itemView;

	public BaseViewHolder(View itemView) {
		this.itemView = itemView;
	}
}
