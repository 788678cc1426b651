/*
 * Defines the identity of a downloadable item and the rules for matching two of them;
 * DownloadManager2.findTask uses isSameResourceAndName. Matching is layered: variants are checked
 * first, then types, then ids, and isSameFileOrUrl finally requires a package or alternate name in
 * common.
 */
package com.baidu.vslib.advanced.download;

import android.text.TextUtils;

/**
 * an object can be track by download system
 */

public abstract class ResourceKey {
    public abstract String getResourceId();

    public abstract int getResourceType();

    public abstract String getVersion();

    public abstract String getPackageName();

    public abstract String getAlternateName();

    public abstract String getVariant();

    /**
     * Non-empty ids that differ rule out a match, and if either id is empty the ids are ignored. A
     * match still needs isSameFileOrUrl, so equal ids alone are not enough.
     */
    public static boolean isSameResource(ResourceKey resourceA, ResourceKey resourceB) {
        if (resourceA == null || resourceB == null) {
            return false;
        }

        // 先从Id 判断
        String idA = resourceA.getResourceId();
        String idB = resourceB.getResourceId();
        if (!TextUtils.isEmpty(idA) && !TextUtils.isEmpty(idB)) {
            if (!idA.equals(idB)) {
                return false;
            }
        }

        return isSameFileOrUrl(resourceA, resourceB);
    }

    /**
     * True when a non-empty package or alternate name of A equals B's package or alternate name;
     * if A has both names empty, the result is false. Example: A with package p and B with only
     * alternate p do match.
     */
    public static boolean isSameFileOrUrl(ResourceKey resourceA, ResourceKey resourceB) {
        if (resourceA == null || resourceB == null) {
            return false;
        }
        boolean ret = false;
        String packageA = resourceA.getPackageName();
        String packageB = resourceB.getPackageName();
        String alternateA = resourceA.getAlternateName();
        String alternateB = resourceB.getAlternateName();
        // Compare package names and alternate names crosswise.
        if (!TextUtils.isEmpty(packageA)) {
            ret |= (TextUtils.equals(packageA, packageB) || TextUtils.equals(packageA, alternateB));
        }
        if (!TextUtils.isEmpty(alternateA)) {
            ret |= (TextUtils.equals(alternateA, packageB) || TextUtils.equals(alternateA, alternateB));
        }
        return ret;
    }

    /**
     * A type of 0 on either side acts as a wildcard; otherwise the types must be equal before ids
     * and names are compared.
     */
    public static boolean isSameResourceAndType(ResourceKey resourceA, ResourceKey resourceB) {
        if (resourceA == null || resourceB == null) {
            return false;
        }
        // 两个类型都不为0时判断资源类型是否一致
        if (!(resourceA.getResourceType() == 0 || resourceB.getResourceType() == 0)) {
            if (resourceA.getResourceType() != resourceB.getResourceType()) {
                return false;
            }
        }

        return isSameResource(resourceA, resourceB);
    }

    /**
     * Joins id, type and variant with no separator, so id "12", type 3 and variant "a" give
     * "123a". A null id or variant appears as the text null.
     */
    public static String buildKey(ResourceKey resource) {
        if (resource == null) {
            return null;
        }
        return resource.getResourceId() + resource.getResourceType() + resource.getVariant();
    }

    /**
     * Variants are compared only when both are non-empty; an empty variant on either side matches
     * any variant.
     */
    public static boolean isSameResourceAndName(ResourceKey resourceA, ResourceKey resourceB) {
        if (resourceA == null || resourceB == null) {
            return false;
        }
        if (TextUtils.isEmpty(resourceA.getVariant())) {
            return isSameResourceAndType(resourceA, resourceB);
        }
        if (TextUtils.isEmpty(resourceB.getVariant())) {
            return isSameResourceAndType(resourceA, resourceB);
        }
        return isSameResourceAndType(resourceA, resourceB) && TextUtils.equals(resourceA.getVariant(), resourceB.getVariant());
    }
}
