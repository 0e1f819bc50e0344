package com.galbedex.sm.ui.contract;

/**
 * A draft list page whose items can be switched into edit mode and deleted by the hosting screen.
 */
public interface DraftEditable {
    void onEditClick(boolean editMode);

    void onDeleteClick();
}
