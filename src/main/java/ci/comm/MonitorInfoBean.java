package ci.comm;

/**
 * 监控信息，由IMonitorService.getMonitorInfoBean返回
 */
public class MonitorInfoBean {
}
