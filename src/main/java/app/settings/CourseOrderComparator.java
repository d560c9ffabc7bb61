/*
 * Orders courses by ascending id; Integer.compare avoids the overflow a subtraction of ids could
 * cause.
 */
package app.settings;

import com.dormevo.pos.bean.Course;

import java.util.Comparator;

/** Courses in the order they are served, by id. */
public class CourseOrderComparator implements Comparator<Course> {

    @Override
    public int compare(Course a, Course b) {
        return Integer.compare(a.getId(), b.getId());
    }
}
