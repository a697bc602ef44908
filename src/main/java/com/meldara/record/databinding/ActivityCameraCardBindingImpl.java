/*
 * Implements the camera card binding by mapping the inflated views into the parent's fields and
 * tracking changed inputs in a bit mask. On each rebind it copies the view model's card image into
 * ivSignet and its camera status into the visibility of eight views. Setting the view model, or a
 * change in either LiveData it exposes, sets a bit and requests a rebind. executeBindings then
 * re-reads only the affected data, using the bits listed in the flag mapping comment at the end.
 * Clicks on the cancel image go through a callback object back into this class, which calls the
 * view model's clickCancel.
 */
package com.meldara.record.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.R;

public class ActivityCameraCardBindingImpl extends ActivityCameraCardBinding implements com.meldara.record.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no binding expression, mapped to slots 9 to 18; slots 0 to 8
        // hold the root and the views with expressions.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.constraintlayout, 9);
        sViewsWithIds.put(R.id.iv_idcard, 10);
        sViewsWithIds.put(R.id.barrier_top, 11);
        sViewsWithIds.put(R.id.barrier_bottom, 12);
        sViewsWithIds.put(R.id.guideline11, 13);
        sViewsWithIds.put(R.id.guideline12, 14);
        sViewsWithIds.put(R.id.guideline21, 15);
        sViewsWithIds.put(R.id.guideline22, 16);
        sViewsWithIds.put(R.id.guideline23, 17);
        sViewsWithIds.put(R.id.guideline24, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public ActivityCameraCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 19-slot array, indexes 0 to 18, by walking the view tree and
        // matching layout tags and the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityCameraCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed LiveData fields, slot 0 for cardImg and slot 1 for
        // cameraStatus; each array entry is cast to the type the parent constructor expects at
        // that position.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.Barrier) bindings[12]
            , (androidx.constraintlayout.widget.Barrier) bindings[11]
            , (androidx.constraintlayout.widget.Constraints) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[17]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (androidx.camera.view.PreviewView) bindings[1]
            );
        // The tags that identified these views during mapBindings are no longer needed and are
        // cleared.
        this.ivCancel.setTag(null);
        this.ivCommit.setTag(null);
        this.ivImage.setTag(null);
        this.ivPreview.setTag(null);
        this.ivPreviewEntire.setTag(null);
        this.ivRight.setTag(null);
        this.ivSignet.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.previewView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.meldara.record.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting mask with 0x20, so the first pass reads every input and
        // attaches the cancel listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x20 alone passes every test in executeBindings, since
                // the masks 0x33, 0x31, 0x32 and 0x20 all include that bit.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps 2 to the click listener, 1 to the activity and 3 to the view model, the same 3
     * setViewModel passes to notifyPropertyChanged; any other id returns false, and a value of the
     * wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (1 == variableId) {
            setActivity((android.app.Activity) variable);
        }
        else if (3 == variableId) {
            setViewModel((com.meldara.record.vm.CameraCardViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the value: no dirty bit is set and no rebind is requested, and executeBindings
     * reads neither this field nor mActivity.
     */
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
    }
    public void setActivity(@Nullable android.app.Activity Activity) {
        this.mActivity = Activity;
    }
    public void setViewModel(@Nullable com.meldara.record.vm.CameraCardViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 lies inside both 0x31 and 0x32, so the next pass re-reads cardImg and
            // cameraStatus from the new model and moves both LiveData observers to it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration; any other slot returns
        // false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCardImg((androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable>) object, fieldId);
            case 1 :
                return onChangeViewModelCameraStatus((androidx.lifecycle.MutableLiveData<com.meldara.record.vm.CameraCardViewModel.CameraStatus>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCardImg(androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable> ViewModelCardImg, int fieldId) {
        // fieldId 0 means the LiveData value changed; bit 0x1 limits the next pass to the cardImg
        // branch, and returning true lets the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCameraStatus(androidx.lifecycle.MutableLiveData<com.meldara.record.vm.CameraCardViewModel.CameraStatus> ViewModelCameraStatus, int fieldId) {
        // Bit 0x2 is included in the 0x33 and 0x32 masks but not in 0x31, so a status change
        // leaves the card image untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and cleared under the lock, so a change arriving while views are
        // updated sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults for a null view model, LiveData or value: every visibility stays 0, which is
        // View.VISIBLE, and the drawable stays null.
        int viewModelCameraStatusCommit = 0;
        int viewModelCameraStatusPicture = 0;
        int viewModelCameraStatusCancel = 0;
        int viewModelCameraStatusRight = 0;
        int viewModelCameraStatusTake = 0;
        int viewModelCameraStatusSignet = 0;
        int viewModelCameraStatusPreview = 0;
        android.graphics.drawable.Drawable viewModelCardImgGetValue = null;
        androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable> viewModelCardImg = null;
        androidx.lifecycle.MutableLiveData<com.meldara.record.vm.CameraCardViewModel.CameraStatus> viewModelCameraStatus = null;
        com.meldara.record.vm.CameraCardViewModel viewModel = mViewModel;
        com.meldara.record.vm.CameraCardViewModel.CameraStatus viewModelCameraStatusGetValue = null;

        // Example: a lone cameraStatus change gives 0x2, which enters here, skips the 0x31 branch
        // and runs only the 0x32 branch.
        if ((dirtyFlags & 0x33L) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.cardImg
                        viewModelCardImg = viewModel.getCardImg();
                    }
                    // Called even when viewModelCardImg is null, so switching to a null model or
                    // LiveData drops the observer on the previous one.
                    updateLiveDataRegistration(0, viewModelCardImg);


                    if (viewModelCardImg != null) {
                        // read viewModel.cardImg.getValue()
                        viewModelCardImgGetValue = viewModelCardImg.getValue();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.cameraStatus
                        viewModelCameraStatus = viewModel.getCameraStatus();
                    }
                    updateLiveDataRegistration(1, viewModelCameraStatus);


                    if (viewModelCameraStatus != null) {
                        // read viewModel.cameraStatus.getValue()
                        viewModelCameraStatusGetValue = viewModelCameraStatus.getValue();
                    }


                    // Each getter returns the int later applied as a view visibility; a null
                    // status leaves all seven at 0.
                    if (viewModelCameraStatusGetValue != null) {
                        // read viewModel.cameraStatus.getValue().getCommit()
                        viewModelCameraStatusCommit = viewModelCameraStatusGetValue.getCommit();
                        // read viewModel.cameraStatus.getValue().getPicture()
                        viewModelCameraStatusPicture = viewModelCameraStatusGetValue.getPicture();
                        // read viewModel.cameraStatus.getValue().getCancel()
                        viewModelCameraStatusCancel = viewModelCameraStatusGetValue.getCancel();
                        // read viewModel.cameraStatus.getValue().getRight()
                        viewModelCameraStatusRight = viewModelCameraStatusGetValue.getRight();
                        // read viewModel.cameraStatus.getValue().getTake()
                        viewModelCameraStatusTake = viewModelCameraStatusGetValue.getTake();
                        // read viewModel.cameraStatus.getValue().getSignet()
                        viewModelCameraStatusSignet = viewModelCameraStatusGetValue.getSignet();
                        // read viewModel.cameraStatus.getValue().getPreview()
                        viewModelCameraStatusPreview = viewModelCameraStatusGetValue.getPreview();
                    }
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // A null model, LiveData or value passes null and clears the image on ivSignet.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivSignet, viewModelCardImgGetValue);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // Only the full-refresh bit attaches the listener, so it is set once per
            // invalidateAll, not on each status change.
            this.ivCancel.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // the status values are visibility constants
            this.ivCancel.setVisibility(viewModelCameraStatusCancel);
            this.ivCommit.setVisibility(viewModelCameraStatusCommit);
            this.ivImage.setVisibility(viewModelCameraStatusPicture);
            // ivPreview and ivPreviewEntire both follow getTake, so they show or hide together.
            this.ivPreview.setVisibility(viewModelCameraStatusTake);
            this.ivPreviewEntire.setVisibility(viewModelCameraStatusTake);
            this.ivRight.setVisibility(viewModelCameraStatusRight);
            this.ivSignet.setVisibility(viewModelCameraStatusSignet);
            this.previewView.setVisibility(viewModelCameraStatusPreview);
        }
    }
    // callbacks
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.meldara.record.vm.CameraCardViewModel viewModel = mViewModel;



        // mViewModel is read once into a local so the null check and the call use the same object;
        // with no model the click does nothing, and sourceId is ignored since 1 is the only
        // callback.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.clickCancel();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel.cardImg
        0x2L: viewModel.cameraStatus
        0x10L: viewModel
        0x20L: null
    flag mapping end*/
}
