// Stand-in for Realm's io.realm.RealmObject (Realm's native core does not run on a JVM): the base
// of the stored entities. Objects are kept by Java serialization (see Realm).
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
