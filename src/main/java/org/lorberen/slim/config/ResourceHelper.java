package org.lorberen.slim.config;

/**
 * 
 * <pre>
 * 자원 헬퍼 클래스
 * </pre>
 * 
 */
public class ResourceHelper {
}
