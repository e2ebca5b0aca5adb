/*
 * Base RecyclerView holder that stores the position passed to onBind and calls the subclass's
 * clear() on every bind, so a reused view starts blank.
 */
package com.rallalin.clstoeng.promo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder{
    private int mCurrentPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(int position){
        mCurrentPosition = position;
        clear();
    }

    public int getCurrentPosition(){
        return mCurrentPosition;
    }

    protected abstract void clear();
}
