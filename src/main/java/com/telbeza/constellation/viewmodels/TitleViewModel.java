package com.telbeza.constellation.viewmodels;

import androidx.lifecycle.ViewModel;

import com.telbeza.constellation.repository.models.Title;

/**
 * The title the user is working in, shared by the activity and its fragments.
 */
public class TitleViewModel extends ViewModel {
    private Title title;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }
}
