/*
 * Bare view holder for frequency cells; FrequencyAdapter does all the binding.
 */
package com.obnevio.task.task.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemHolder(view: View) : RecyclerView.ViewHolder(view)
