/*
 * Connects a login screen's layout to a LoginNewViewModel and a host Activity through Android data
 * binding. Setters and LiveData change callbacks OR bits into mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock and refreshes only the
 * views whose inputs changed. Three LiveData values drive the agreement view's checked state, the
 * warning group's visibility and the warning text, which is resolved as a string resource through
 * the Activity. Two click callbacks route taps on the commit text and the touch-manner view back
 * into the view model.
 */
package com.meldara.record.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.BR;
import com.meldara.record.R;

public class ActivityLoginNewBindingImpl extends ActivityLoginNewBinding implements com.meldara.record.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array; slots 6 to 19 are located by id here,
        // while slots 0 to 5 are not listed in this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.constraintlayout, 6);
        sViewsWithIds.put(R.id.image_logo, 7);
        sViewsWithIds.put(R.id.let_edittext_account, 8);
        sViewsWithIds.put(R.id.let_edittext_verification, 9);
        sViewsWithIds.put(R.id.iv_exclamation_point, 10);
        sViewsWithIds.put(R.id.iv_back, 11);
        sViewsWithIds.put(R.id.tv_back, 12);
        sViewsWithIds.put(R.id.guideline11, 13);
        sViewsWithIds.put(R.id.guideline12, 14);
        sViewsWithIds.put(R.id.guideline13, 15);
        sViewsWithIds.put(R.id.guideline21, 16);
        sViewsWithIds.put(R.id.guideline22, 17);
        sViewsWithIds.put(R.id.guideline23, 18);
        sViewsWithIds.put(R.id.guideline24, 19);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // click callbacks
    private final android.view.View.OnClickListener mCallback4;
    /**
     * Both are instances of the callback OnClickListener class with this binding as the listener;
     * the int given at construction returns as sourceId in _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback5;

    public ActivityLoginNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the size of the bindings array, covering slots 0 through 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityLoginNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields, matching localFieldId 0 to 2 in
        // onFieldChange and the slots passed to updateLiveDataRegistration; the array entries are
        // passed in the superclass's parameter order, not in index order.
        super(bindingComponent, root, 3
            , (com.meldara.record.view.AgreementView) bindings[2]
            , (androidx.constraintlayout.widget.Constraints) bindings[6]
            , (androidx.constraintlayout.widget.Group) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[17]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (androidx.constraintlayout.widget.Guideline) bindings[19]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (com.meldara.record.view.LoginEditText) bindings[8]
            , (com.meldara.record.view.LoginEditText) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[3]
            );
        // Once the views in slots 0 to 5 are held in fields, their tags are cleared; the root's
        // tag is set separately by setRootTag.
        this.avView.setTag(null);
        this.groupExclamationPoint.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCommit.setTag(null);
        this.tvExclamationPoint.setTag(null);
        this.vTouchManner.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.meldara.record.generated.callback.OnClickListener(this, 1);
        mCallback5 = new com.meldara.record.generated.callback.OnClickListener(this, 2);
        // Replaces the all-ones initial mDirtyFlags with only the invalidate-all bit, so the first
        // pass binds every expression and attaches both click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, since 0x40 alone already selects every section of
                // executeBindings and older bits add nothing.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, for example between a setter call and the next
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2, 1 and 3 select the click listener, activity and view model; any other id returns
        // false so the caller knows it was not handled here. A value of the wrong type throws
        // ClassCastException at the cast.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (1 == variableId) {
            setActivity((android.app.Activity) variable);
        }
        else if (3 == variableId) {
            setViewModel((com.meldara.record.launch.model.LoginNewViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        // Only stores the listener: it sets no dirty bit, requests no rebind, and executeBindings
        // does not read it.
        this.mClickListener = ClickListener;
    }
    public void setActivity(@Nullable android.app.Activity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x10 is only in mask 0x72, so a new Activity redoes just the warning-text lookup
            // that depends on it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.meldara.record.launch.model.LoginNewViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x20 is in all three section masks (0x61, 0x72, 0x64), so a new view model
            // re-reads and re-registers all three LiveData values; click listeners are not
            // re-attached because 0x40 stays clear.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration in executeBindings; an
        // unknown slot returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelReadMessage((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelExclamationPointText((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelShowExclamationError((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelReadMessage(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelReadMessage, int fieldId) {
        // Only a BR._all change counts; returning true tells the base class that a rebind is due.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelExclamationPointText(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelExclamationPointText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x2 reruns only the mask-0x72 section, re-resolving the warning text.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowExclamationError(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowExclamationError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x4 reruns only the mask-0x64 section, updating the warning group's
                    // visibility.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the bits in one locked step means a change arriving while views
            // are updated sets fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence viewModelExclamationPointTextInt0GetActivityGetTextViewModelExclamationPointTextGet = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelReadMessage = null;
        java.lang.Boolean viewModelReadMessageGetValue = null;
        android.app.Activity activity = mActivity;
        boolean viewModelReadMessageBoolean = false;
        com.meldara.record.launch.model.LoginNewViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelExclamationPointText = null;
        java.lang.Integer viewModelExclamationPointTextGetValue = null;
        int viewModelExclamationPointTextInt0 = 0;
        int viewModelShowExclamationErrorViewGone = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelShowExclamationError = null;
        java.lang.Boolean viewModelShowExclamationErrorGetValue = null;
        boolean viewModelShowExclamationErrorBoolean0 = false;

        // 0x77 is the union of 0x1, 0x2, 0x4, 0x10, 0x20 and 0x40; with none of them set no
        // LiveData is read and no view update below runs.
        if ((dirtyFlags & 0x77L) != 0) {



                // Example: a readMessage change sets 0x1; 0x1 & 0x61 is nonzero while 0x1 & 0x72
                // and 0x1 & 0x64 are zero, so only this section and the avView update run.
                if ((dirtyFlags & 0x61L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.readMessage
                            viewModelReadMessage = viewModel.getReadMessage();
                        }
                        // Called even when viewModel is null, so a null LiveData drops the
                        // observer left on a previous view model's value.
                        updateLiveDataRegistration(0, viewModelReadMessage);


                        if (viewModelReadMessage != null) {
                            // read viewModel.readMessage.getValue()
                            viewModelReadMessageGetValue = viewModelReadMessage.getValue();
                        }


                        // read safeUnbox(viewModel.readMessage.getValue())
                        viewModelReadMessageBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelReadMessageGetValue);
                }
                if ((dirtyFlags & 0x72L) != 0) {



                        if (viewModel != null) {
                            // read viewModel.exclamationPointText
                            viewModelExclamationPointText = viewModel.getExclamationPointText();
                        }
                        updateLiveDataRegistration(1, viewModelExclamationPointText);


                        if (viewModelExclamationPointText != null) {
                            // read viewModel.exclamationPointText.getValue()
                            viewModelExclamationPointTextGetValue = viewModelExclamationPointText.getValue();
                        }


                        // read safeUnbox(viewModel.exclamationPointText.getValue())
                        viewModelExclamationPointTextInt0 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelExclamationPointTextGetValue);


                        // With no Activity set the text stays null, and null is what setText
                        // receives below.
                        if (activity != null) {
                            // read Activity.getText(safeUnbox(viewModel.exclamationPointText.getValue()))
                            viewModelExclamationPointTextInt0GetActivityGetTextViewModelExclamationPointTextGet = activity.getText(viewModelExclamationPointTextInt0);
                        }
                }
                if ((dirtyFlags & 0x64L) != 0) {



                        if (viewModel != null) {
                            // read viewModel.showExclamationError
                            viewModelShowExclamationError = viewModel.getShowExclamationError();
                        }
                        updateLiveDataRegistration(2, viewModelShowExclamationError);


                        if (viewModelShowExclamationError != null) {
                            // read viewModel.showExclamationError.getValue()
                            viewModelShowExclamationErrorGetValue = viewModelShowExclamationError.getValue();
                        }


                        // read safeUnbox(viewModel.showExclamationError.getValue())
                        viewModelShowExclamationErrorBoolean0 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowExclamationErrorGetValue);
                    if((dirtyFlags & 0x64L) != 0) {
                        if(viewModelShowExclamationErrorBoolean0) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                        // True shows the warning group; false or a null value hides it with GONE,
                        // so it takes no layout space.
                        viewModelShowExclamationErrorViewGone = ((viewModelShowExclamationErrorBoolean0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.avView.setChecked(viewModelReadMessageBoolean);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            this.groupExclamationPoint.setVisibility(viewModelShowExclamationErrorViewGone);
        }
        // The listeners never change after construction, so they are attached only on a full
        // invalidation.
        if ((dirtyFlags & 0x40L) != 0) {

            this.tvCommit.setOnClickListener(mCallback5);
            this.vTouchManner.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x72L) != 0) {

            // TextViewBindingAdapter.setText skips the update when the new text equals the current
            // one.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvExclamationPoint, viewModelExclamationPointTextInt0GetActivityGetTextViewModelExclamationPointTextGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.meldara.record.launch.model.LoginNewViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;


        // sourceId 2 comes from the commit text and calls check(); sourceId 1 comes from the
        // touch-manner view and calls changeLoginManner(); with no view model set, a tap does
        // nothing.
        switch(sourceId) {
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull) {



                    viewModel.check();
                }
                break;
            }
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull) {



                    viewModel.changeLoginManner();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.readMessage
        flag 1 (0x2L): viewModel.exclamationPointText
        flag 2 (0x4L): viewModel.showExclamationError
        flag 4 (0x10L): activity
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): invalidate all
        flag 7 (0x80L): viewModel.showExclamationError is false
        flag 8 (0x100L): viewModel.showExclamationError is true
    flag mapping end*/
}
