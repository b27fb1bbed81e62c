/*
 * Builds the platform services the commerce core asks its factory for, using plain JDK calls. One
 * dispatcher is created with the factory and returned on every request; the context, bitmap
 * factory, Base64 encoder, network manager and connections are new objects on each call. The
 * nested Dispatcher schedules each runnable on a single daemon thread and tracks work not yet run
 * in a map, so that work can be cancelled. cleanup stops that thread and restart builds a new one
 * only after it has stopped. Serial ports are found by reading the Linux sysfs tree; where
 * /sys/class/tty is absent, listing it throws and the port list comes back empty.
 */
package com.fenterio.commerce;

import nornelin.content.ContentResolver;
import nornelin.content.Context;
import nornelin.graphics.BitmapFactory;
import nornelin.hardware.Connection;
import nornelin.hardware.Connections;
import nornelin.hardware.DeviceConnection;
import nornelin.hardware.DeviceGroup;
import nornelin.media.AudioManager;
import nornelin.network.NetworkManager;
import nornelin.util.Base64;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The desktop platform: a dispatcher running posted work in order on its own thread, a desktop
 * context, Base64, the local network address and the USB serial ports of this machine.
 */
public class DesktopCommerceFactory extends CommerceFactoryDefaultImplementation {
    /**
     * Created once per factory, so every caller of getDispatcher shares the same thread and queue.
     */
    private final ECLDispatcher dispatcher = new Dispatcher();

    public DesktopCommerceFactory(String devicePluginConfigurationResourceFileName) {
        super(devicePluginConfigurationResourceFileName, false);
    }

    public DesktopCommerceFactory(String devicePluginConfigurationResourceFileName, String hostAccountCreatorPluginConfigurationResourceFileName) {
        super(devicePluginConfigurationResourceFileName, hostAccountCreatorPluginConfigurationResourceFileName, false);
    }

    @Override
    public ECLDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public Context getContext() {
        return new Context() {
            @Override
            public ContentResolver getContentResolver() {
                return new ContentResolver() {
                };
            }

            @Override
            public AudioManager getAudioManager() {
                return null;
            }

            @Override
            public Map<String, String> getAttributesForOS() {
                // Values come from JVM system properties; a missing property is stored as null,
                // which HashMap allows.
                Map<String, String> attributes = new HashMap<>();
                attributes.put("os.name", System.getProperty("os.name"));
                attributes.put("os.version", System.getProperty("os.version"));
                attributes.put("java.version", System.getProperty("java.version"));
                return attributes;
            }

            @Override
            public String getBatteryLevel() {
                return "N/A";
            }

            @Override
            public String getBatteryChargingState() {
                return "N/A";
            }
        };
    }

    @Override
    public BitmapFactory getBitmapFactory() {
        return new BitmapFactory() {
        };
    }

    @Override
    public Base64 getBase64() {
        // Flag 2 asks for one line; the other flags wrap lines as MIME does.
        return (input, flags) -> (flags & 2) != 0 ? java.util.Base64.getEncoder().encodeToString(input)
                : java.util.Base64.getMimeEncoder().encodeToString(input);
    }

    @Override
    public NetworkManager getNetworkManager() {
        // Returns the first non-loopback IPv4 address in the order the JDK enumerates interfaces
        // and their addresses; IPv6 addresses are passed over.
        return () -> {
            try {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            return address.getHostAddress();
                        }
                    }
                }
            } catch (IOException e) {
                // no interface could be read: fall back to this machine's loopback address
            }
            // Also the result when no interface has a non-loopback IPv4 address, not only when
            // reading them fails.
            return InetAddress.getLoopbackAddress().getHostAddress();
        };
    }

    @Override
    public Connections getConnections() {
        return new Connections() {
            @Override
            public List<Connection> getSerialConnectionsForDeviceGroups(List<DeviceGroup> deviceGroups) {
                // USB serial ports as the kernel lists them, matched on the USB ids of their device.
                List<Connection> connections = new ArrayList<>();
                // try-with-resources closes the directory stream even when a later step throws.
                try (Stream<Path> ttys = Files.list(Paths.get("/sys/class/tty"))) {
                    for (Path tty : (Iterable<Path>) ttys::iterator) {
                        // Checked before resolving, since toRealPath throws on a missing path and
                        // that would end the scan of all remaining ports.
                        if (!Files.exists(tty.resolve("device"))) {
                            continue;
                        }
                        // The parent of the resolved device link is taken as the USB device; a
                        // parent without idVendor, such as that of a non-USB port, is skipped.
                        Path usbDevice = tty.resolve("device").toRealPath().getParent();
                        if (usbDevice == null || !Files.exists(usbDevice.resolve("idVendor"))) {
                            continue;
                        }
                        // sysfs holds the ids as hex text, e.g. "0403" parses to 1027. A missing
                        // idProduct or an unparsable value throws, ending the scan with the ports
                        // found so far.
                        int vendorId = Integer.parseInt(Files.readString(usbDevice.resolve("idVendor")).trim(), 16);
                        int productId = Integer.parseInt(Files.readString(usbDevice.resolve("idProduct")).trim(), 16);
                        for (DeviceGroup deviceGroup : deviceGroups) {
                            if (deviceGroup.getVendorId() == vendorId && deviceGroup.getProductIds().contains(productId)) {
                                // Name and path both come from the kernel's entry name, e.g.
                                // ttyUSB0 and /dev/ttyUSB0; each matching group adds its own
                                // entry.
                                connections.add(new Connection(tty.getFileName().toString(), "/dev/" + tty.getFileName()));
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // no serial ports on this machine
                }
                return connections;
            }

            @Override
            public DeviceConnection getBluetoothConnection(Context context, String deviceName) {
                // Bluetooth is not available on the desktop.
                return null;
            }
        };
    }

    @Override
    public Set<List<ECLVersionInfo>> getVersionInfo() {
        // Insertion order is kept; the set is empty when loadVersionInfo returns null.
        Set<List<ECLVersionInfo>> versionInfo = new LinkedHashSet<>();
        ECLVersionInfo hostVersionInfo = loadVersionInfo();
        if (hostVersionInfo != null) {
            versionInfo.add(Collections.singletonList(hostVersionInfo));
        }
        return versionInfo;
    }

    /**
     * Runs posted work in the order it was posted, on one thread of its own.
     */
    public static class Dispatcher implements ECLDispatcher {
        /**
         * Keyed by the runnable itself, so posting the same runnable again before it runs replaces
         * its entry, and cancelRunnable then reaches only the later future.
         */
        private final Map<Runnable, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();
        /**
         * Not final because restart replaces it; it is read and replaced only under this object's
         * lock.
         */
        private ScheduledExecutorService executor = createExecutor();

        private static ScheduledExecutorService createExecutor() {
            return Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "ECLDispatcher");
                // A daemon thread, so an idle dispatcher does not keep the JVM alive.
                thread.setDaemon(true);
                return thread;
            });
        }

        @Override
        public void postRunnable(Runnable runnable) {
            // Even with no delay the work goes through the schedule queue, so it runs after work
            // posted earlier.
            postRunnableDelayed(runnable, 0);
        }

        @Override
        public synchronized void postRunnableDelayed(Runnable runnable, long delayInMilliseconds) {
            // The map entry is put while the lock is held, and the task's own removal needs the
            // same lock, so the removal cannot run before the entry exists, even with zero delay.
            pending.put(runnable, executor.schedule(() -> {
                synchronized (this) {
                    pending.remove(runnable);
                }
                // Runs after the lock is released, so other threads can post or clean up while it
                // works.
                runnable.run();
            }, delayInMilliseconds, TimeUnit.MILLISECONDS));
        }

        @Override
        public void cancelRunnable(Runnable runnable) {
            ScheduledFuture<?> future = pending.remove(runnable);
            if (future != null) {
                // cancel(false) never interrupts; a runnable already running has left the map, so
                // no future is found for it here.
                future.cancel(false);
            }
        }

        @Override
        public synchronized void cleanup() {
            // shutdownNow drops queued work and interrupts the running task; posting afterwards
            // throws RejectedExecutionException until restart.
            executor.shutdownNow();
            pending.clear();
        }

        @Override
        public synchronized void restart() {
            // Only a shut-down executor is replaced, so calling restart on a live dispatcher keeps
            // its queue.
            if (executor.isShutdown()) {
                executor = createExecutor();
            }
        }
    }
}
