/*
 * Walks a view tree depth first, parent before children, and calls the visitor on each view whose
 * class matches the visitor's type. walk and walkChildren call each other in turn, one level
 * deeper each time.
 */
package com.evdavex.stable.color;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWalker {

    public static void walk(View view, ViewVisitor visitor) {
        // When view is null the visitor is skipped, and null is not a ViewGroup, so the walk stops
        // there.
        if (view != null) {
            visitor.visitIfMatch(view);
        }
        if (view instanceof ViewGroup) {
            walkChildren((ViewGroup) view, visitor);
        }
    }

    public static void walkChildren(ViewGroup viewGroup, ViewVisitor visitor) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            walk(viewGroup.getChildAt(i), visitor);
        }
    }

    /**
     * A visitor set up with a class token; visit is only called with views of that class or its
     * subclasses.
     */
    public abstract static class ViewVisitor<T extends View>
            extends ViewTreeWalker {

        private final Class<T> viewClass;

        public ViewVisitor(Class<T> clazz) {
            this.viewClass = clazz;
        }

        public abstract void visit(T view);

        @SuppressWarnings("unchecked")
        protected void visitIfMatch(View item) {
            // isAssignableFrom also matches subclasses, so a visitor for TextView also gets Button
            // and other TextView subclasses.
            if (viewClass.isAssignableFrom(item.getClass())) {
                this.visit((T) item);
            }
        }
    }
}
