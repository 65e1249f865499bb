package br.com.zennelio.delegates.dao;

import android.text.TextUtils;

import br.com.zennelio.delegates.model.ModelBase;
import br.com.zennelio.delegates.util.SystemLog;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base for the DAOs of ModelBase entities. Every operation logs its call, catches SQLException and
 * only logs it. Callers therefore get null, an empty result or no change, never an exception.
 */
public abstract class BaseDao<T extends ModelBase, K> {

    /**
     * @return List of all objects in the database of this DAO
     */
    public List<T> getAll() {

        log("getAll");
        // Stays null if the query throws, so callers must handle a null list as well as an empty
        // one.
        List<T> items = null;

        try {
            items = getDao().queryForAll();

            // Process each loaded object
            for (T item : items) {
                // Lets each entity rebuild its state after loading; every read method here does
                // the same.
                item.onAfterLoadFromDatabase();
            }

        } catch (SQLException ex) {
            SystemLog.log(ex);
        }

        return items;
    }

    /**
     * @return List of all objects in the database that has a certain column value
     */
    public List<T> getAllByColumn(String column, Object value) {

        log("getAllByColumn", column, value);
        List<T> items = null;

        try {
            items = getDao().queryForEq(column, value);

            // Process each loaded object
            for (T item : items) {
                item.onAfterLoadFromDatabase();
            }

        } catch (SQLException ex) {
            SystemLog.log(ex);
        }

        return items;
    }

    /**
     * @return First object found in the database
     */
    public T getFirst() {

        log("getFirst");

        try {

            // No ordering is set, so "first" is whichever row the database returns first.
            T item = getDao().queryForFirst(getDao().queryBuilder().prepare());

            // Process loaded object
            if (item != null) {
                item.onAfterLoadFromDatabase();
            }

            return item;

        } catch (SQLException ex) {
            SystemLog.log(ex);
        } catch (Exception ex) {
            // Unlike the other reads, any exception is swallowed here, and null is returned.
            SystemLog.log(ex);
        }

        return null;
    }

    /**
     * @return Last object found in the database, to a certain column
     */
    public T getLast(String column) {

        log("getLast", column);
        T item = null;

        try {
            // Descending order on the column, so the single row taken has the highest value.
            item = getDao().queryForFirst(getDao().queryBuilder().orderBy(column, false).prepare());

            // Process loaded object
            if (item != null) {
                item.onAfterLoadFromDatabase();
            }

        } catch (SQLException ex) {
            SystemLog.log(ex);
        }

        return item;
    }

    /**
     * @return First object found in the database that has a certain column value
     */
    public T getFirstByColumn(String column, Object value) {

        log("getFirstByColumn", column, value);

        try {
            List<T> items = getDao().queryForEq(column, value);

            // No match gives null; with several matches only the first is returned.
            if (!items.isEmpty()) {

                // Process loaded object
                T item = items.get(0);
                item.onAfterLoadFromDatabase();
                return item;
            }

        } catch (SQLException ex) {
            SystemLog.log(ex);
        }

        return null;
    }

    /**
     * @return Specific object found by its identifier
     */
    public T get(K id) {

        log("get", id);
        T obj = null;

        try {
            // Null when no row has this id.
            obj = getDao().queryForId(id);

            // Process loaded object
            if (obj != null) {
                obj.onAfterLoadFromDatabase();
            }

        } catch (SQLException ex) {
            SystemLog.log(ex);
        }

        return obj;
    }

    /**
     * Removes all the data from the specific table for this DAO
     */
    public void deleteAll() {

        log("deleteAll");

        try {
            // Removes every row, but objects already loaded keep their new-record flag false.
            getDao().deleteBuilder().delete();
        } catch (SQLException ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Refreshes the object attributes with data from the database
     *
     * @param model Object to be refreshed using its identifier
     */
    public void refresh(T model) {
        try {
            getDao().refresh(model);
        } catch (SQLException ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Saves the object to the database, creating or updating it, depends on its new record status
     *
     * @param model Object to be saved
     */
    public void save(T model) {

        // Depends on the new-record flag being accurate; create, update and delete below keep it
        // in step.
        if (model.isNewRecord()) {
            create(model);
        } else {
            update(model);
        }

    }

    /**
     * Saves the objects to the database, creating or updating each, depends on its new record status
     *
     * @param models Objects to be saved
     */
    public void saveBatch(final List<T> models) {

        log("createBatch", models.size());

        try {
            // All saves run in one batch call. A failing save logs inside create or update and
            // does not stop the loop.
            getDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (T model : models) {
                        save(model);
                    }

                    return null;
                }
            });

        } catch (Exception ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Creates an object in the database
     *
     * @param model Object to be created
     */
    public void create(T model) {

        log("create", model.getIdentifier());

        try {
            getDao().create(model);
            // The flag changes only after the insert succeeds; on failure it keeps its old value.
            model.setNewRecord(false);
        } catch (SQLException ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Creates objects in the database
     *
     * @param models Objects to be created
     */
    public void createBatch(final List<T> models) {

        log("createBatch", models.size());

        try {
            getDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (T model : models) {
                        create(model);
                    }

                    return null;
                }
            });

        } catch (Exception ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Deletes objects in the database
     *
     * @param models Objects to be deleted
     */
    public void deleteBatch(final List<T> models) {

        log("deleteBatch", models.size());

        try {
            getDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (T model : models) {
                        delete(model);
                    }

                    return null;
                }
            });

        } catch (Exception ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Updates an object in the database
     *
     * @param model Object to be updated
     */
    public void update(T model) {

        log("update", model.getIdentifier());

        try {
            getDao().update(model);
            // Reached only when the update did not throw; later saves keep updating.
            model.setNewRecord(false);
        } catch (SQLException ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Updates objects in the database
     *
     * @param models Objects to be updated
     */
    public void updateBatch(final List<T> models) {

        log("updateBatch", models.size());

        try {
            getDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (T model : models) {
                        update(model);
                    }

                    return null;
                }
            });

        } catch (Exception ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Runs a specific set of database operations in batches, increasing the speed
     *
     * @param runnable Interface with operations
     */
    public void callInBatch(final Runnable runnable) {

        log("callInBatch");

        try {
            getDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    // Exceptions thrown by the runnable are caught below and only logged.
                    runnable.run();

                    return null;
                }
            });

        } catch (Exception ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Deletes an object in the database
     *
     * @param model Object to be deleted based on its identifier
     */
    public void delete(T model) {

        log("delete", model.getIdentifier());

        try {
            getDao().delete(model);
            // A later save of this object inserts it again instead of updating.
            model.setNewRecord(true);
        } catch (SQLException ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Deletes an object in the database
     *
     * @param id Identifier of the object to be deleted
     */
    public void deleteById(K id) {

        log("deleteById", id);

        try {
            // No object is at hand, so no new-record flag is reset here.
            getDao().deleteById(id);
        } catch (SQLException ex) {
            SystemLog.log(ex);
        }
    }

    /**
     * Retrieves the current DAO object
     *
     * @return DAO for this model entity
     */
    public abstract Dao<T, K> getDao();

    /**
     * Logs the called method and the current class
     */
    protected void log(String method) {
        SystemLog.info("SQL", getClass().getSimpleName() + "." + method + "()");
    }

    /**
     * Logs the called method, the current class and the arguments
     */
    protected void log(String method, Object... args) {

        // Null arguments are skipped and Strings are quoted. For example, ("reward_id", 5) logs
        // RewardImageDao.getAllByColumn("reward_id", 5).
        ArrayList<String> strings = new ArrayList<String>();

        for (Object arg : args) {
            if (arg == null) {
                continue;
            }
            // Exact class check; only String values get quotes.
            if (arg.getClass().equals(String.class)) {
                strings.add("\"" + arg.toString() + "\"");
            } else {
                strings.add(arg.toString());
            }
        }

        SystemLog.info("SQL", getClass().getSimpleName() + "." + method + "(" + TextUtils.join(", ", strings) + ")");
    }
}
