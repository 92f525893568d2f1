// Stand-in for okhttpfinal's HttpCycleContext (the owner of a request).
package cn.finalteam.okhttpfinal;

public interface HttpCycleContext {
    String getHttpTaskKey();
}
