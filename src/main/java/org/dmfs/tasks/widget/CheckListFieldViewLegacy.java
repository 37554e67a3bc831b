/*
 * Shows a checklist field as one CheckBox per item inside the child group found on inflation. load
 * pulls the item list from the adapter given to bind and rebuilds the boxes only when the list has
 * changed; ticking a box updates the matching item in place and writes the whole list back through
 * that adapter. onFinishInflate and bind must both run before load, since it needs container and
 * data.
 */
package org.dmfs.tasks.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import org.dmfs.tasks.Ids;
import org.dmfs.tasks.Layouts;
import org.dmfs.tasks.Styles;
import org.dmfs.tasks.model.ContentSet;
import org.dmfs.tasks.model.FieldHolder;

import handlers.FieldEventHandler;

import items.CheckListItem;

import fields.CheckListData;

/**
 * A legacy checklist view. The legacy view uses classic Android constructs, namely {@link ViewGroup} and {@link View}.
 */
public class CheckListFieldViewLegacy extends AbstractFieldView implements CompoundButton.OnCheckedChangeListener
{

	private LayoutInflater inflater;
	private List<CheckListItem> items;
	private ViewGroup container;
	/**
	 * True while populate rewrites the boxes, so onCheckedChanged ignores those changes.
	 */
	private boolean updating = false;
	private CheckListData data;


	public CheckListFieldViewLegacy(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Kept for inflating new item boxes in populate.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	public CheckListFieldViewLegacy(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Reuses existing boxes by position and adds or removes boxes to match the list; an empty or
	 * null list hides the whole view.
	 */
	private void populate(List<CheckListItem> items2)
	{
		Context context = getContext();

		if (items2 == null || items2.isEmpty())
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
			updating = true;

			// add views or populate the existing ones
			int i = 0;
			for (CheckListItem item : items2)
			{
				CheckBox child = (CheckBox) container.getChildAt(i);
				if (child == null)
				{
					child = (CheckBox) inflater.inflate(Layouts.checklist_item, container, false);
					container.addView(child);
				}
				// The listener is detached so that setting the checked state from data does not
				// fire onCheckedChanged.
				child.setOnCheckedChangeListener(null);
				child.setChecked(item.checked);
				child.setOnCheckedChangeListener(this);
				child.setTextAppearance(context, item.checked ? Styles.checklist_checked_item_text : Styles.checklist_unchecked_item_text);
				child.setText(item.text);
				i++;
			}
			// if there are more views than items we remove the additional views
			while (container.getChildCount() > i)
			{
				// Removing at the same index shifts the next extra view into it; with 5 boxes and
				// 3 items, index 3 is removed twice.
				container.removeViewAt(i);
			}

			updating = false;
		}
	}


	@Override
	public void bind(FieldHolder holder, FieldEventHandler eventHandler)
	{
		super.bind(holder, eventHandler);
		data = (CheckListData) holder.getAdapter();
	}


	@Override
	public void load(ContentSet cs)
	{
		ContentSet contentSet = this.contentSet;
		if (contentSet != null)
		{
			List<CheckListItem> items2 = data.get(contentSet);
			// An equal list skips repopulating; a null list leaves the current boxes as they are.
			if (items2 != null && !items2.equals(this.items))
			{
				populate(items2);
				// Stored after populate so that indexes in onCheckedChanged match the box
				// positions.
				this.items = items2;
			}
		}
	}


	@Override
	public void save(ContentSet values)
	{
		// checklist changes are written directly in onCheckedChanged
		super.save(values);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (items != null && !updating)
		{
			int len = container.getChildCount();
			// The box's index in the container is also its item's index in items.
			checks: for (int i = 0; i < len; ++i)
			{
				if (container.getChildAt(i) == buttonView)
				{
					items.get(i).checked = isChecked;
					buttonView.setTextAppearance(getContext(), isChecked ? Styles.checklist_checked_item_text : Styles.checklist_unchecked_item_text);
					ContentSet contentSet = this.contentSet;
					if (contentSet != null)
					{
						// The item was changed in place, so the whole list is written back.
						data.set(contentSet, items);
					}
					break checks;
				}
			}
		}
	}


	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		container = (ViewGroup) findViewById(Ids.checklist);
	}

}
