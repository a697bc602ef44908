/*
 * Connects the identity screen's views to an Activity and an IdentityViewModel. A static ID table
 * lets mapBindings collect 14 views by index, and the superclass constructor receives them in that
 * order. Setters and LiveData change callbacks OR bits into mDirtyFlags and request a rebind.
 * executeBindings later snapshots and clears that mask, re-reads only the affected LiveData
 * values, and pushes them into the agreement view's checked state and the exclamation group's
 * visibility. The two click callbacks are wired on a full invalidation and route back through
 * _internalCallbackOnClick, which either finishes the activity or runs the view model's check.
 */
package com.meldara.record.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldara.record.R;

public class ActivityIdentityBindingImpl extends ActivityIdentityBinding implements com.meldara.record.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout IDs to binding slots 5 to 13 for views that carry no expressions; the lower
        // slots 0 to 4 are the views whose tags the constructor clears after lookup.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 5);
        sViewsWithIds.put(R.id.let_edittext, 6);
        sViewsWithIds.put(R.id.iv_exclamation_point, 7);
        sViewsWithIds.put(R.id.tv_exclamation_point, 8);
        sViewsWithIds.put(R.id.guideline11, 9);
        sViewsWithIds.put(R.id.guideline12, 10);
        sViewsWithIds.put(R.id.guideline13, 11);
        sViewsWithIds.put(R.id.guideline21, 12);
        sViewsWithIds.put(R.id.guideline22, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ActivityIdentityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the length of the bindings array, indices 0 through 13, so it must stay above the
        // highest slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityIdentityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields: slot 0 for readMessage and slot 1 for
        // showExclamationError, which are the cases onFieldChange handles. The cast order must
        // match the superclass constructor's parameter order.
        super(bindingComponent, root, 2
            , (com.meldara.record.view.AgreementView) bindings[1]
            , (androidx.constraintlayout.widget.Group) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (android.widget.ImageView) bindings[7]
            , (com.meldara.record.view.IdentityEditText) bindings[6]
            , (com.meldara.record.view.TitleBar) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            );
        // Tags on the bound views are cleared once mapBindings has located them, and setRootTag
        // then ties this binding to the root view.
        this.avView.setTag(null);
        this.groupExclamationPoint.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvBack.setTag(null);
        this.tvCommit.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.meldara.record.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.meldara.record.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty, so the first executeBindings pass wires the click listeners and
        // reads both LiveData values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is contained in every mask that executeBindings tests (0x31, 0x32, 0x33 and
                // 0x20 itself). Setting this bit alone therefore refreshes every binding, and
                // plain assignment is enough.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the mask under the same lock the setters use, so bits set on another thread
            // are seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable IDs 1, 2 and 3 are the ones this layout declares; any other ID returns false so
        // the caller knows the variable does not belong here.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (1 == variableId) {
            setActivity((android.app.Activity) variable);
        }
        else if (3 == variableId) {
            setViewModel((com.meldara.record.launch.model.IdentityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        // Sets no dirty bit and requests no rebind, because no branch of executeBindings reads
        // mClickListener.
        this.mClickListener = ClickListener;
    }
    @Override
    public void setActivity(@Nullable android.app.Activity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x8 is in none of the masks executeBindings tests. The activity is only read at
            // click time, in _internalCallbackOnClick.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.meldara.record.launch.model.IdentityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x10 is part of both 0x31 and 0x32, so a new view model re-reads both LiveData
            // fields and moves both observer registrations to its LiveData.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 for readMessage and 1
        // for showExclamationError. Any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelReadMessage((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelShowExclamationError((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelReadMessage(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelReadMessage, int fieldId) {
        // fieldId 0 means the observed LiveData value itself changed; only then is bit 0x1 set,
        // which makes only the readMessage branch run again.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowExclamationError(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowExclamationError, int fieldId) {
        if (fieldId == 0) {
            // Bit 0x2 selects only the showExclamationError branch on the next pass.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the mask under the lock means a change that arrives while
            // binding is in progress sets fresh bits and causes another pass, instead of being
            // wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.app.Activity activity = mActivity;
        com.meldara.record.launch.model.IdentityViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelShowExclamationError = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelReadMessage = null;
        int groupExclamationPointVISible = 0;
        boolean viewModelReadMessageGetValue = false;

        // 0x33 combines readMessage 0x1, showExclamationError 0x2, viewModel 0x10 and all 0x20.
        // For example, a lone showExclamationError change sets 0x2: 0x2 & 0x31 is 0, so
        // readMessage is skipped, and 0x2 & 0x32 is non-zero, so only the visibility is
        // recomputed.
        if ((dirtyFlags & 0x33L) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.readMessage
                        viewModelReadMessage = viewModel.getReadMessage();
                    }
                    // Runs even when the value is null, so the observer on a previous view model's
                    // LiveData is dropped when the view model is cleared or replaced.
                    updateLiveDataRegistration(0, viewModelReadMessage);


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.readMessage.getValue())
                    viewModelReadMessageGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelReadMessage != null ? viewModelReadMessage.getValue() : null);
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showExclamationError
                        viewModelShowExclamationError = viewModel.getShowExclamationError();
                    }
                    // Same registration step for slot 1; a null view model or null LiveData leaves
                    // the value false, which maps to GONE below.
                    updateLiveDataRegistration(1, viewModelShowExclamationError);


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showExclamationError.getValue())
                    boolean viewModelShowExclamationErrorGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowExclamationError != null ? viewModelShowExclamationError.getValue() : null);
                // Bits 0x80 and 0x40 only record which side of the ternary was taken; nothing
                // later in this method tests them.
                if((dirtyFlags & 0x32L) != 0) {
                    if(viewModelShowExclamationErrorGetValue) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    // read viewModel.showExclamationError.getValue() ? View.VISIBLE : View.GONE
                    groupExclamationPointVISible = ((viewModelShowExclamationErrorGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // A null view model, null LiveData or null value unboxes to false, which leaves the
        // agreement view unchecked.
        if ((dirtyFlags & 0x31L) != 0) {

            this.avView.setChecked(((viewModelReadMessageGetValue) ? (true) : (false)));
        }
        if ((dirtyFlags & 0x32L) != 0) {

            this.groupExclamationPoint.setVisibility(groupExclamationPointVISible);
        }
        // The callback fields are final, so the listeners only need setting on a full
        // invalidation.
        if ((dirtyFlags & 0x20L) != 0) {

            this.tvBack.setOnClickListener(mCallback1);
            this.tvCommit.setOnClickListener(mCallback2);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the ID given when the callback was built: 1 for tvBack and 2 for tvCommit.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                android.app.Activity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // With no activity set, the back click does nothing.
                    activity.finish();
                }
                break;
            }
            case 2: {
                // viewModel
                com.meldara.record.launch.model.IdentityViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // With no view model set, the commit click is ignored.
                    viewModel.check();
                }
                break;
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
