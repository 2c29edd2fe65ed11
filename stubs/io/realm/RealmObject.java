// Stand-in for Realm's Java API, in-memory, because the native core doesn't load on the JVM.
package io.realm;

/**
 * Empty here, unlike Realm's, which offers isValid and deleteFromRealm.
 */
public abstract class RealmObject {}
