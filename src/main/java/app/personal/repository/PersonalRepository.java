/*
 * Syncs the server's list of personal entries into the local greenDAO table and reads it back.
 * fetchAndSync calls the API and hands the list to mergeAll, which makes the stored rows match the
 * server list. loadAuthorized filters the stored rows by availability and by the current session's
 * auth levels. One shared instance is created lazily.
 */
package app.personal.repository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.session.AppAuthManager;
import app.network.ApiClient;
import app.personal.api.PersonalApi;

import mo.gov.iam.appdata.domain.AppAuthLevel;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.greendao.PersonalDao;
import mo.gov.iam.personal.domain.Personal;

import org.greenrobot.greendao.AbstractDao;

public final class PersonalRepository {

    /**
     * Shared instance, created on first call to getInstance under lock.
     */
    public static PersonalRepository instance;
    public static Object lock = new Object();

    public static PersonalRepository getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PersonalRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Emits true only when the server list is non-null and mergeAll wrote to the table, and false
     * otherwise. Request errors reach the subscriber unchanged.
     */
    public Observable<Boolean> fetchAndSync() {
        return ApiClient.getInstance().createDefaultService(PersonalApi.class)

                .listPersonal().flatMap(new Function<List<Personal>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final List<Personal> entities) throws Exception {
                        if (entities != null && PersonalRepository.this.mergeAll(entities)) {
                            return Observable.just(true);
                        }
                        return Observable.just(false);
                    }
                });
    }

    /**
     * Gives the first row with that server id, or null when none matches.
     */
    public Personal findById(String id) {
        List<Personal> entities = GreenDaoManager.getInstance().getSession().getPersonalDao()

                .queryBuilder().where(PersonalDao.Properties.Id.eq(id)).list();

        return entities.isEmpty() ? null : entities.get(0);
    }

    /**
     * Keeps a stored row only if it is available and its stored auth levels pass
     * AppAuthManager.isAuthorized for the current session.
     */
    public List<Personal> loadAuthorized() {
        List<Personal> result = new ArrayList<>();

        List<Personal> entities = GreenDaoManager.getInstance().getSession().getPersonalDao().loadAll();
        for (Personal entity : entities) {
            List<AppAuthLevel> authLevels = AppAuthLevel.convert(entity.getAuthLevels());

            if (entity.isAvailable() && AppAuthManager.isAuthorized(authLevels)) {
                result.add(entity);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public final boolean mergeAll(List<Personal> entities) {
        boolean changed = false;
        AbstractDao dao = GreenDaoManager.getInstance().getSession().getPersonalDao();

        // An empty server list clears the table, and the result is true even if the table was
        // already empty.
        if (entities.isEmpty()) {
            dao.deleteAll();
            changed = true;
        } else {
            List<Personal> localEntities = dao.loadAll();
            // When the table is empty, every server row is inserted as is, with nothing to match.
            if (localEntities.isEmpty()) {
                dao.insertOrReplaceInTx(entities);
                changed = true;
            } else {
                // Keys the stored rows by server id. Any id still in this map after the loop is
                // missing from the server list and gets deleted.
                Map<String, Personal> entityMap = new HashMap<>();
                for (Personal entity : localEntities) {
                    entityMap.put(entity.getId(), entity);
                }

                List<Personal> mergedEntities = new ArrayList<>();
                for (Personal entity : entities) {
                    Personal localEntity = entityMap.get(entity.getId());
                    if (localEntity == null) {
                        mergedEntities.add(entity);
                    } else {
                        entityMap.remove(entity.getId());
                        // Carries the stored row's local id over to the incoming row before it is
                        // written. Example: stored A and B, server list [A, C]. A takes its stored
                        // local id, C is written as new, and B stays in the map and is deleted.
                        entity.setLocalId(localEntity.getLocalId());
                        mergedEntities.add(entity);
                    }
                }

                if (!entityMap.isEmpty()) {
                    dao.deleteInTx(entityMap.values());
                    changed = true;
                }

                // Every incoming entity is added above, so this list is never empty here and any
                // non-empty sync returns true.
                if (!mergedEntities.isEmpty()) {
                    dao.insertOrReplaceInTx(mergedEntities);
                    changed = true;
                }
            }
        }

        return changed;
    }
}
