// Stand-in for the app's backend: course details, lessons and watch history, course comments, favourites, new-user courses, gifts, my courses.
package backend;

class CourseApi {
    static void register(Server s) {
    }
}
