/*
 * Caches the members of each level under a key built from the level's attribute level and the
 * constraint's cache key. Lists for dynamic levels live in a per-instance, per-thread map. Lists
 * for all other levels go into the shared MdxCache, tagged with the cube's data source id. Each
 * key gets its own read-write lock held in a static map: putMember creates it and takes the write
 * lock, while getMembers takes the read lock only if a lock for that key already exists. Members
 * receive a 1-based ordinal equal to their position in the list.
 */
package visu.platform.analyzer.engineer.rolap.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import visu.platform.analyzer.common.cache.helper.CubeCMHelper;
import visu.platform.analyzer.common.cache.helper.MdxCache;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.MemberBase;
import visu.platform.analyzer.engineer.function.Pair;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.constraint.SqlConstraint;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;

public class MemberCache<K,V>{
    /**
     * Holds dynamic-level lists for the current thread only. clearDynamicMember discards them, and
     * they are never written to the shared cache.
     */
    ThreadLocal<Map<Pair<Level,Object>, List<Member>>> dynamicLevelThreadLocal=new ThreadLocal<Map<Pair<Level,Object>, List<Member>>>() {
        @Override
        protected Map<Pair<Level, Object>, List<Member>> initialValue() {
            return new HashMap<>();
        }
    };

    static MdxCache memberCache = CubeCMHelper.getMemberCache();
    static Map<Pair<Level,Object>, ReadWriteLock> lockMap=new ConcurrentHashMap<>();

    /**
     * 获取该缓存键对应的读写锁，不存在时创建
     */
    private synchronized ReadWriteLock getReadWriteLock(Pair<Level,Object> key) {
        // Reuses the lock already registered for the key, or creates one. Storing it in lockMap is
        // what lets getReadLock find it later.
        ReadWriteLock readWriteLock = lockMap.get(key);
        if (readWriteLock == null) {
            readWriteLock = new ReentrantReadWriteLock();
        }
        lockMap.put(key,readWriteLock);
        return readWriteLock;
    }
    /**
     * Returns null for a key that has never been written through putMember, so getMembers on that
     * key reads without locking.
     */
    private synchronized Lock getReadLock(Pair<Level,Object> key){
        ReadWriteLock readWriteLock = lockMap.get(key);
        if(readWriteLock!=null){
            return readWriteLock.readLock();
        }
        return null;
    }
    private synchronized Lock getWriteLock(Pair<Level,Object> key){
        ReadWriteLock readWriteLock = getReadWriteLock(key);
        Lock lock = readWriteLock.writeLock();
        return lock;
    }


    /**
     * Finds or creates the list for the member's key, then appends the member. For example, on an
     * empty list the first member gets ordinal 1 and the next gets ordinal 2.
     */
    public Member putMember(Member member, SqlConstraint constraint){
        Level level=member.getLevel();
        Pair<Level, Object> cacheKey = getCacheKey(level, constraint);
        Lock writeLock = getWriteLock(cacheKey);
        List<Member> members = null;
        try {
            writeLock.lock();
            // The null passed in is ignored by the helper, which returns the stored list or null.
            members = getMembers(level, cacheKey, members);
            // The first put for a key registers a new empty list while still holding the write
            // lock.
            if(members==null){
                members = putMembers(level, cacheKey);
            }

            //放置成员

            if (((RolapLevel)member.getLevel()).getColumn() instanceof VirtualColumn) {//如果这个层级的实际列是一个虚拟列的话，那么需要先判重面再放到cache里面
                for(Member existing: members){
                    if(existing.getUniqueName().compareTo(member.getUniqueName())==0){
                        return existing;
                    }
                }
            }
            members.add(member);
            MemberBase base=(MemberBase)member;
            // The size after the add is the new member's 1-based position.
            base.setOrdinal(members.size());
            return member;
        }finally {
            writeLock.unlock();
        }

    }

    /**
     * Creates an empty list and registers it, choosing the thread-local map for dynamic
     * RolapLevels and the shared cache with the cube's data source id otherwise.
     */
    private synchronized List<Member> putMembers(Level level, Pair<Level, Object> cacheKey) {
        List<Member> members=new ArrayList<>();
        RolapDataCube dataCube=(RolapDataCube)(level.getDimension().getDataCube());
        if(level instanceof RolapLevel && ((RolapLevel) level).isDynamic()){
            Map<Pair<Level, Object>, List<Member>> pairListMap = dynamicLevelThreadLocal.get();
            pairListMap.put(cacheKey, members);
        }else {
            memberCache.put(cacheKey, members, dataCube.getDataSourceId());
        }
        return members;
    }

    /**
     * Looks in the same store putMembers chose for this level, and returns null when nothing is
     * registered under the key.
     */
    private List<Member> getMembers(Level level, Pair<Level, Object> cacheKey, List<Member> members) {
        if(level instanceof RolapLevel && ((RolapLevel) level).isDynamic()){
            Map<Pair<Level, Object>, List<Member>> pairListMap = dynamicLevelThreadLocal.get();
            members=pairListMap.get(cacheKey);
        }else{
            members= (ArrayList<Member>)memberCache.get(cacheKey);
        }
        return members;
    }

    /**
     * Registers an empty list without taking any lock. The key is built from the attribute level
     * of level's attribute level. The choice between the thread-local store and the shared store
     * is made on the passed level itself.
     */
    public List<Member> putNullLevel(Level level,SqlConstraint constraint){
        RolapLevel attrRolapLevel = ((RolapLevel) level).getAttrRolapLevel();
        List<Member> members=new ArrayList<>();
        Pair<Level,Object> cacheKey=getCacheKey(attrRolapLevel,constraint);
        members=putMembers(level,cacheKey);
        return members;
    }

    /**
     * Both level and constraint must be non-null, and level must be a RolapLevel. Levels that
     * share an attribute level and a constraint cache key map to the same key.
     */
    private Pair<Level,Object> getCacheKey(Level level,SqlConstraint constraint){
        Object cacheKey = constraint.getCacheKey();
        Level attr = ((RolapLevel)level).getAttrRolapLevel();
        return new Pair<>(attr,cacheKey);
    }

    /**
     * May return null when no list exists yet for this level and constraint.
     */
    public List<Member> getMembers(Level level,SqlConstraint constraint){
        Pair<Level, Object> cacheKey = getCacheKey(level, constraint);
        Lock readLock = getReadLock(cacheKey);
        List<Member> members=null;
        try {
            if (readLock != null) {
                readLock.lock();
            }
            members = getMembers(level, cacheKey, members);
            return members;
        }finally {
            if (readLock != null) {
                readLock.unlock();
            }
        }
    }


    /**
     * Matches value[0] against a member's key, value[1] against its parent's key, and so on
     * upward. For example, the values ("B", "A") find the first member keyed "B" whose parent is
     * keyed "A". It returns null if no member matches, and it throws
     * ArrayIndexOutOfBoundsException if no values are given and the list is not empty.
     */
    public Member getMemberByValue(List<Member> members,Object... value){
        Member member;
        Member current;
        Iterator<Member> iterator = members.iterator();
        //根据value依次查找其父的值，如果都能对应，那么就找到了相同的成员
        int size=value.length;
        while (iterator.hasNext()) {
            member = iterator.next();
            RolapMember rolapMember=(RolapMember)member;
            if(rolapMember.equalsKey(value[0])){
                current=rolapMember;
            }else {
                continue;
            }
            boolean equal = true;
            for(int i=1;i<size;i++){
                current=current.getParentMember();
                if(current!=null&&((RolapMember)current).equalsKey(value[i])){
                    continue;
                }else{
                    equal=false;
                    break;
                }
            }
            if(equal){
                return rolapMember;
            }
        }
        return null;
    }
    /**清除所有的缓存
     *
     */
    public void clear(){
        // Empties the shared cache for every instance, but leaves the thread-local dynamic lists
        // and lockMap untouched.
        memberCache.clear();
    }

    /**清除所有动态维度的缓存
     *
     */
    public void clearDynamicMember(){
        // Affects only the calling thread's dynamic lists for this instance.
        dynamicLevelThreadLocal.remove();
    }


}
