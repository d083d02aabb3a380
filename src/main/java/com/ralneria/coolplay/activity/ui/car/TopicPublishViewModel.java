/*
 * Holds a single Topic in a ViewModel, so it survives configuration changes.
 */
package com.ralneria.coolplay.activity.ui.car;

import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.domain.Topic;

public class TopicPublishViewModel extends ViewModel {
    public Topic topic;
}
