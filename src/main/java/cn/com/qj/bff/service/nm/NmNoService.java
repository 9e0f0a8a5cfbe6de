/*
 * Hands out bill numbers from an in-memory counter per type and tenant. Each counter starts at
 * 10000000 and is incremented before use, so the first number is "10000001", then "10000002".
 * AtomicLong with computeIfAbsent gives concurrent callers distinct numbers.
 */
package cn.com.qj.bff.service.nm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

@Service
public class NmNoService {

    private final Map<String, AtomicLong> maxNumbers = new ConcurrentHashMap<>();

    public String createMaxBillNumber(Map<String, Object> paramMap, String type, String key, String tenantCode) {
        return String.valueOf(maxNumbers.computeIfAbsent(type + "-" + tenantCode, name -> new AtomicLong(10000000L)).incrementAndGet());
    }
}
