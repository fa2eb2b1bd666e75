/*
 * Maps the app's three data-binding layouts between layout ids, root-view tags and binding
 * classes. getDataBinder builds a binding only when the id and the view's tag name the same
 * layout. getLayoutId turns a tag back into a layout id, and views with several roots are not
 * mapped.
 */
package androidx.databinding;

import android.view.View;

import com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBindingImpl;
import com.obnevio.bindmobile.databinding.LayoutFragmentMobileBindBindingImpl;
import com.obnevio.databinding.ActivityTaskGuideBindingImpl;
import com.obnevio.evertask.R;

/**
 * The layout-to-binding mapper that the data-binding compiler generates for an app (DataBindingUtil
 * creates it): the app's data-binding layouts, each known by the tag of its root view.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    if (layoutId == R.layout.activity_task_guide && "layout/activity_task_guide_0".equals(tag)) {
      return new ActivityTaskGuideBindingImpl(component, view);
    }
    if (layoutId == R.layout.layout_activity_bind_sample && "layout/layout_activity_bind_sample_0".equals(tag)) {
      return new LayoutActivityBindSampleBindingImpl(component, view);
    }
    if (layoutId == R.layout.layout_fragment_mobile_bind && "layout/layout_fragment_mobile_bind_0".equals(tag)) {
      return new LayoutFragmentMobileBindBindingImpl(component, view);
    }
    // A tagged view whose id and tag match none of the layouts gives null; only a view without a
    // tag throws.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here is bound from several root views, so every call gives null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/activity_task_guide_0".equals(tag)) return R.layout.activity_task_guide;
    if ("layout/layout_activity_bind_sample_0".equals(tag)) return R.layout.layout_activity_bind_sample;
    if ("layout/layout_fragment_mobile_bind_0".equals(tag)) return R.layout.layout_fragment_mobile_bind;
    // An unknown tag gives 0, and calling equals on the constant also covers a null tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only binding id 0 has a name.
    return id == 0 ? "_all" : null;
  }
}
