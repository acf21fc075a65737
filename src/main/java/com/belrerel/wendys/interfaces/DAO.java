package com.belrerel.wendys.interfaces;

import com.belrerel.wendys.db.entity.BaseEntity;

import java.util.List;

/**
 * Generic data access for one entity type, backed by a database table.
 */
public interface DAO<T extends BaseEntity> {

	/**
	 * Insert entity into database. 
	 * 
	 * @param e The entity that will be inserted
	 * @return The row number of inserted data
	 */
	public long insert(T e);
	
	/**
	 * Delete data from table
	 * 
	 * @param e The entity that will be deleted
	 * @return true if deleted
	 */
	public boolean delete(T e);
	
	/**
	 * Selects the entity from the table based on given id
	 * @param id 
	 * @return The entity
	 */
	public T find(Integer id);
	
	/**
	 * Select all from the table
	 * @param orderBy 
	 * @return Array list of the selected entity
	 */
	public List<T> findAllByOrder(String orderBy);
	
	/**
	 * Select all from the table
	 * @param allConditionIsTrue
	 * @param condition 
	 * @return Array list of the selected entity
	 */
	public List<T> findAllByFields(Boolean allConditionIsTrue, String... condition);
	
	/**
	 * Select all from the table
	 * @return Array list of the selected entity
	 */
	public List<T> findAll();
	
}
