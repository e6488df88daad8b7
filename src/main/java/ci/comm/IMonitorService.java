/*
 * Contract for supplying a MonitorInfoBean; implementations may throw any Exception.
 */
package ci.comm;

public interface IMonitorService {

    MonitorInfoBean getMonitorInfoBean() throws Exception;

}
