// Stand-in for the data binding runtime (com.android.databinding:library), which no registry serves.
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets an Activity's layout and asks the app's mapper (<package>.DataBinderMapperImpl), then the
 * mappers it depends on, for the binding of the inflated root.
 */
public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        try {
            DataBinderMapper mapper = (DataBinderMapper) Class.forName(
                    activity.getPackageName() + ".DataBinderMapperImpl").newInstance();
            return (T) bind(mapper, root, layoutId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no DataBinderMapperImpl for " + activity.getPackageName(), e);
        }
    }

    private static ViewDataBinding bind(DataBinderMapper mapper, View root, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding != null) {
                break;
            }
            binding = bind(dependency, root, layoutId);
        }
        return binding;
    }
}
