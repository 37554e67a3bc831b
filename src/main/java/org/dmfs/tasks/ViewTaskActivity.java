/*
 * Shows one task in a TaskDetailFragment on single-pane layouts and relays the fragment's
 * callbacks. It finishes after the task is finished or deleted, opens an edit intent, and tints
 * the status bar with the task color. On two-pane layouts onCreate forwards the task uri to
 * TaskListActivity and closes itself before any fragment is created.
 */
package org.dmfs.tasks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.calendar.ui.graphics.color.ColorSource;
import app.calendar.ui.graphics.color.theme.ContextColor;
import app.calendar.ui.graphics.color.value.IntColor;

import org.dmfs.tasks.model.ContentSet;
import org.dmfs.tasks.utils.BaseActivity;
import org.dmfs.tasks.utils.color.ColorAdapter;

/**
 * Activity that shows the details of a single task in a {@link TaskDetailFragment}. On devices with two panes it forwards to {@link TaskListActivity}
 * instead.
 */
public class ViewTaskActivity extends BaseActivity implements TaskDetailListener
{

    @Override
    public void onFinished(Uri uri)
    {
        finish();
    }


    @Override
    public void onEdit(Uri uri, ContentSet contentSet)
    {
        // The edit intent carries the task uri and, when one is given, the content set inside a
        // bundle extra.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(uri);
        if (contentSet != null)
        {
            Bundle extras = new Bundle();
            extras.putParcelable("org.dmfs.DATA", contentSet);
            intent.putExtra("org.dmfs.extra.BUNDLE", extras);
        }
        startActivity(intent);
    }


    @Override
    public void onFragmentAttached(Fragment fragment)
    {
        if (fragment instanceof TaskDetailFragment)
        {
            TaskDetailFragment taskDetailFragment = (TaskDetailFragment) fragment;
            // handled after this call returns
            new Handler().post(new FragmentPostRunnable(this, taskDetailFragment));
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onColorChanged(ColorSource colorSource)
    {
        // The status bar color can only be set from Lollipop on; older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(new ColorAdapter(colorSource).argb());
        }
    }


    @Override
    public void onDeleted(Uri uri)
    {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);

        // Two-pane layouts show details inside TaskListActivity, so the uri and the forced list
        // selection flag are passed on and this activity ends without creating a fragment.
        if (getResources().getBoolean(R.bool.has_two_panes))
        {
            Intent intent = new Intent(this, TaskListActivity.class);
            intent.putExtra("org.dmfs.tasks.FORCE_LIST_SELECTION", getIntent().getBooleanExtra("org.dmfs.tasks.FORCE_LIST_SELECTION", false));
            intent.putExtra("org.dmfs.tasks.DISPLAY_TASK", true);
            intent.setData(getIntent().getData());
            startActivity(intent);
            finish();
            return;
        }

        // After a configuration change the framework restores the existing fragment, so a new one
        // is added only on first creation.
        if (savedInstanceState == null)
        {
            // create the fragment

            // optional fixed color from the intent
            int fixedColor = getIntent().getIntExtra("color", 0);
            // A color of 0 counts as none, and the context color is used instead.
            TaskDetailFragment fragment = TaskDetailFragment.newInstance(getIntent().getData(),
                    fixedColor != 0 ? new IntColor(fixedColor) : new ContextColor(this));
            androidx.fragment.app.B transaction = l().a();
            transaction.a(ViewIds.task_detail_container, fragment);
            transaction.a();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up navigation returns to the task list, clearing activities above it, and passes
                // the task uri along so the list can keep it selected.
                Intent intent = new Intent(this, TaskListActivity.class);
                intent.setData(getIntent().getData());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
